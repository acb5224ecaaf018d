package app.resources;

/**
 * The bottom tabs of the main screen, in menu order.
 */
public enum MainTab {
    /**
     * Keep the entries in menu order, as the class doc requires; reordering them changes each
     * ordinal().
     */
    Main, PurchaseRecord, MemberCenter, NotificationCenter, More
}
