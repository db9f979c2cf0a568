package com.quabetra.letterpress
