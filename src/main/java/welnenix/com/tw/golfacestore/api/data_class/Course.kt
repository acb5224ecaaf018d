/*
 * Holds a course's name alone; as a data class, two instances with equal names are equal.
 */
package welnenix.com.tw.golfacestore.api.data_class

data class Course(val courseName: String)
