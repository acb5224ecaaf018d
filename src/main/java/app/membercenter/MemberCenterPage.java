/*
 * Names the four member-center screens another screen can request through
 * MemberCenterViewModel.setPage.
 */
package app.membercenter;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MemberCenterPage {
    MyCoupon, GetCoupon, ReferCode, SavedCard;

    private static final EnumEntries<MemberCenterPage> entries = EnumEntriesKt.enumEntries(values());
}
