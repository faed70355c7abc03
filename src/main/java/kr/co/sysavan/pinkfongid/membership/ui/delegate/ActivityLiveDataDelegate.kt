/*
 * Exposes a MembershipActivityLiveDataHelper by delegating every call to the given helper.
 */
package kr.co.sysavan.pinkfongid.membership.ui.delegate

class ActivityLiveDataDelegate(helper: MembershipActivityLiveDataHelper) : MembershipActivityLiveDataHelper by helper
