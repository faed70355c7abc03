package kr.co.sysavan.pinkfongid.membership.ui

/** A product screen that can show its hidden view (rg token, pre-live mode). */
interface HiddenViewAccessible {
    fun showHiddenView()
}
