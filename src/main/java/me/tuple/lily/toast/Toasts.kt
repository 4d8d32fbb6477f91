package me.tuple.lily.toast

/**
 * Top-level form of Toaster.showRes: shows the string resource with no icon.
 */
fun showRes(messageRes: Int) = Toaster.showRes(messageRes)
