package com.quabetra.letterpress;

public final class BuildConfig {
}
