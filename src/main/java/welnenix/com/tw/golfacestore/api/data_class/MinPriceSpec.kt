package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * The spec a sale item's lowest price comes from. Nothing of it is read.
 */
class MinPriceSpec : Serializable
