/*
 * Declares a ViewModel with no members, so it holds no state.
 */
package com.dorvetor.petram.ui.home

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel() {
}
