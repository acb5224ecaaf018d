/*
 * Declares a callback that receives a selected item's position and its string value.
 */
package app.notification.callback;

public interface SelectionListener {

    void onItemSelected(int position, String item);
}
