package com.zendabex.student.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the app tells a successful answer from a failed one: a body with "result" is a success. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsTest {

    @Test
    public void bodyWithResultIsSuccess() {
        assertTrue(MyHttpUtils.isSuccess("{\"result\":{\"userId\":\"u1\"}}"));
        assertTrue(MyHttpUtils.isSuccess("{\"result\":[]}"));
    }

    @Test
    public void errorBodyOrNonJsonIsFailure() {
        assertFalse(MyHttpUtils.isSuccess("{\"code\":\"20100\",\"error\":\"请先登录\"}"));
        assertFalse(MyHttpUtils.isSuccess("<html>502</html>"));
        assertFalse(MyHttpUtils.isSuccess(""));
    }
}
