package welnenix.com.tw.golfacestore.api.data_class

/**
 * A ticket category of the header. Nothing of it is read.
 */
class Category
