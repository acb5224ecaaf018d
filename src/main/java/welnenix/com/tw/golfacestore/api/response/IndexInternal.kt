/*
 * Groups the index payload: mutable ArrayList collections of Banner, WelnenixClassic, Course and
 * Ads items plus two SaleItemList values, none of them nullable.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.Ads
import welnenix.com.tw.golfacestore.api.data_class.Banner
import welnenix.com.tw.golfacestore.api.data_class.Course
import welnenix.com.tw.golfacestore.api.data_class.WelnenixClassic
import welnenix.com.tw.golfacestore.api.data_class.SaleItemList

data class IndexInternal(val banner: ArrayList<Banner>,
                         val saleItemList: SaleItemList,
                         val smartCartItemList : SaleItemList,
                         val welnenixClassicList : ArrayList<WelnenixClassic>,
                         val courseList: ArrayList<Course>,
                         val adsList: ArrayList<Ads>)
