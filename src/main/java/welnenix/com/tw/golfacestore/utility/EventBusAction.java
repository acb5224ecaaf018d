/*
 * Mutable holder for an action string, with an optional maintenance end date and message that
 * callers attach after construction.
 */
package welnenix.com.tw.golfacestore.utility;

public class EventBusAction {
    private String action;
    //app伺服器停機封裝
    private String systemMaintainEndDate;
    private String systemMaintainMessage;
    /**
     * Only the action is set here, so both maintenance fields stay null until their setters are
     * called.
     */
    public EventBusAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
    /**
     * Returns the date exactly as it was stored, with no parsing or format check.
     */
    public String getSystemMaintainEndDate() {
        return systemMaintainEndDate;
    }
    public String getSystemMaintainMessage() {

        return systemMaintainMessage;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSystemMaintainEndDate(String systemMaintainEndDate) {
        this.systemMaintainEndDate = systemMaintainEndDate;
    }

    public void setSystemMaintainMessage(String systemMaintainMessage) {
        this.systemMaintainMessage = systemMaintainMessage;
    }

}
