/*
 * Declares an animator listener with no overrides, so it behaves exactly as SimpleAnimatorListener
 * does.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.helper.SimpleAnimatorListener

internal class EnterAnimationListener : SimpleAnimatorListener()
