/*
 * Holds one hole's attributes as an immutable value. Every property is nullable, so readers must
 * handle absent values, and Serializable lets instances pass through Java serialization.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy use all fifteen properties, and the two list fields
 * compare element by element.
 */
data class Holes ( val className:String?,
                   val courseAndZoneName:String?,
                   val flyoverImage:Boolean?,
                   val greenReferenceCoordinate:List<Int>?,
                   val greenReferenceHeight:Int?,
                   val holeLocationImages: List<String>?,
                   val holeNumber: Int?,
                   val holeStandardTime: Int?,
                   val hole_index:Int?,
                   val isCartLocatedByThreeCircleMethod: Boolean?,
                   val isDoubledGreen:Boolean?,
                   val isDoubledTees:Boolean?,
                   val locationAtCourseGuideMapView_X:Int?,
                   val locationAtCourseGuideMapView_Y:Int?,
                   val zoneHoleNumber:String?
                   ):Serializable
