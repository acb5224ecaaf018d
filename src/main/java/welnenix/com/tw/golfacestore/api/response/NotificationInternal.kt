/*
 * Pairs a total count with a list of notifications that may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.Notification

import java.util.ArrayList

data class NotificationInternal(val total: Int, val list: ArrayList<Notification>?)
