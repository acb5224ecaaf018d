/*
 * Checks the JSON body that SearchRequest builds from a SearchCondition: each test fills a
 * condition, turns it into a request body through requestOf and asserts which keys appear under
 * "request" and with what values. An area search carries a region label, while the all-areas
 * choice and a course search carry none. Filters that were never set, such as players or course
 * name, are left out of the body rather than sent empty, and paging values go along as plain
 * numbers.
 */
package api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welnenix.com.tw.golfacestore.utility.SearchCondition;

/** The ticket search sends only the filters the user set, with paging always. */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestTest {

    /**
     * Writes the OkHttp body into an okio Buffer and parses it as UTF-8 JSON, returning only the
     * nested "request" object that the assertions inspect.
     */
    private static JSONObject requestOf(SearchCondition condition) throws Exception {
        RequestBody body = SearchRequest.Companion.toRequestBody(condition);
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new JSONObject(buffer.readUtf8()).getJSONObject("request");
    }

    @Test
    public void areaSearchSendsRegionLabelsAndPaging() throws Exception {
        SearchCondition condition = new SearchCondition();
        condition.setSearchType(SearchCondition.SEARCH_TYPE_AREA);
        condition.setSelectedArea(SearchCondition.AREA_NORTH);
        // Labels are joined with ", " in list order, so meal then hotel yields "withMeal,
        // withHotel".
        condition.setIncludeLabel(new ArrayList<>(Arrays.asList(SearchCondition.WITH_MEAL, SearchCondition.WITH_HOTEL)));
        condition.setMax(10);
        condition.setOffset(20);

        JSONObject request = requestOf(condition);
        assertEquals("北部", request.getString("region"));
        assertEquals("withMeal, withHotel", request.getString("includeLabel"));
        assertEquals(10, request.getInt("max"));
        assertEquals(20, request.getInt("offset"));
        assertFalse("no player filter was set", request.has("player"));
        assertFalse(request.has("courseName"));
    }

    @Test
    public void allAreasAndCourseSearchSendNoRegion() throws Exception {
        SearchCondition all = new SearchCondition();
        all.setSelectedArea(SearchCondition.AREA_ALL);
        assertFalse(requestOf(all).has("region"));

        // A course search drops the region even though an area is selected on it, and the
        // three-players constant is sent as the plain number 3.
        SearchCondition byCourse = new SearchCondition();
        byCourse.setSearchType(SearchCondition.SEARCH_TYPE_COURSE);
        byCourse.setSelectedArea(SearchCondition.AREA_SOUTH);
        byCourse.setCourseName("Sunrise");
        byCourse.setPlayersCount(SearchCondition.PLAYERS_3);
        JSONObject request = requestOf(byCourse);
        assertEquals("Sunrise", request.getString("courseName"));
        assertEquals(3, request.getInt("player"));
        assertFalse(request.has("region"));
    }
}
