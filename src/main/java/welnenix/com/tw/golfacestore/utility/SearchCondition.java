/*
 * Holds a product search's filters, sort order and paging as a Serializable value object with
 * plain getters and setters. The only logic is isEarlyBird, which checks categoryId against a
 * private fixed id that setEarlyBirdCategory writes. A new instance searches by area with
 * PLAYERS_ALL, ORDER_BY_TEE_OFF_DATE and priceMin 0, and all its other reference fields start as
 * null.
 */
package welnenix.com.tw.golfacestore.utility;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchCondition implements Serializable {

    /**
     * Values meant for searchType.
     */
    public static final int SEARCH_TYPE_AREA = 1;
    public static final int SEARCH_TYPE_COURSE = 2;
    /**
     * Values meant for playersCount; PLAYERS_ALL is 0, which is also the field's default.
     */
    public static final int PLAYERS_1 = 1;
    public static final int PLAYERS_2 = 2;
    public static final int PLAYERS_3 = 3;
    public static final int PLAYERS_4 = 4;
    public static final int PLAYERS_ALL = 0;
    /**
     * These area labels are Chinese text meant for selectedArea; nothing in this class checks that
     * selectedArea is one of them.
     */
    public static final String AREA_ALL = "全部";
    public static final String AREA_NORTH = "北部";
    public static final String AREA_CENTRAL = "中部";
    public static final String AREA_SOUTH = "南部";
    public static final String AREA_EAST = "東部";

    /**
     * Values meant for order, each sort key paired with a Desc variant.
     */
    public static final String ORDER_BY_PRICE = "minPlayerPrice";
    public static final String ORDER_BY_PRICE_DESC = "minPlayerPriceDesc";
    public static final String ORDER_BY_TEE_OFF_DATE = "teeoffdate";
    public static final String ORDER_BY_TEE_OFF_DATE_DESC = "teeoffdateDesc";
    /**
     * String constants for type or label filters; the class stores type as any string without
     * checking it.
     */
    public static final String TYPE_LATE_BIRD = "latebird";
    public static final String WITH_HOTEL = "withHotel";
    public static final String WITH_MEAL = "withMeal";
    public static final String WITH_PRODUCT = "withProduct";
    public static final String WITH_SMART_CART = "smartCart";
    public static final String WITH_TRAFFIC = "withTraffic";
    /**
     * Private, so isEarlyBird and setEarlyBirdCategory are the only paths that read or write this
     * id.
     */
    private static final String EARLY_BIRD_CATEGORY_ID = "r3INbaqj2J";

    private int searchType = SEARCH_TYPE_AREA;
    private String selectedArea;
    private String courseName;
    private String teeOffDate;
    private int playersCount = PLAYERS_ALL;
    /**
     * Boxed so it can be null, which is its initial value; priceMin is a primitive that starts at
     * 0.
     */
    private Integer priceMax;
    private int priceMin;
    private String order = ORDER_BY_TEE_OFF_DATE;
    private String type;
    private String categoryId;
    private String categoryName;
    private int max; // 要取幾筆資料
    private int offset; // 要從第幾筆開始取
    private String courseId;
    /**
     * The list is stored and returned by reference, so a caller that edits it after
     * setIncludeLabel changes this condition too.
     */
    private ArrayList<String> includeLabel;

    public SearchCondition(){}

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCourseName() {
        return courseName;
    }

    public ArrayList<String> getIncludeLabel() {
        return includeLabel;
    }

    public int getMax() {
        return max;
    }

    public int getOffset() {
        return offset;
    }

    public String getOrder() {
        return order;
    }

    public int getPlayersCount() {
        return playersCount;
    }

    public Integer getPriceMax() {
        return priceMax;
    }

    public int getPriceMin() {
        return priceMin;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getSelectedArea() {
        return selectedArea;
    }

    public String getTeeOffDate() {
        return teeOffDate;
    }

    public String getType() {
        return type;
    }

    /**
     * Null-safe: a missing categoryId gives false, and only an exact, case-sensitive match gives
     * true.
     */
    public boolean isEarlyBird() {
        if(categoryId == null) {
            return false;
        }
        return categoryId.equals(EARLY_BIRD_CATEGORY_ID);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Overwrites any earlier categoryId; categoryName is left as it was.
     */
    public void setEarlyBirdCategory() {
        this.categoryId = EARLY_BIRD_CATEGORY_ID;
    }

    public void setIncludeLabel(ArrayList<String> includeLabel) {
        this.includeLabel = includeLabel;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPlayersCount(int playersCount) {
        this.playersCount = playersCount;
    }

    public void setPriceMax(Integer priceMax) {
        this.priceMax = priceMax;
    }

    public void setPriceMin(int priceMin) {
        this.priceMin = priceMin;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSelectedArea(String selectedArea) {
        this.selectedArea = selectedArea;
    }

    public void setTeeOffDate(String teeOffDate) {
        this.teeOffDate = teeOffDate;
    }

    public void setType(String type){
        this.type = type;
    }
}
