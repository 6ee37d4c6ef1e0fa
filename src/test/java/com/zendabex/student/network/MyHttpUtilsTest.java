package com.zendabex.student.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendabex.student.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the app tells a successful answer from a failed one: a body with "result" is a success,
 * the server's error body {"code", "error"} becomes the ErrorResult's Result.
 */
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

    @Test
    public void errorBodyParsesIntoResult() {
        ErrorResult error = new ErrorResult();
        error.setCode("400");
        error.setResult(GsonUtils.fromJson("{\"code\":\"20100\",\"error\":\"请先登录\"}", Result.class));
        assertEquals("400", error.getCode());
        assertEquals("20100", error.getResult().getCode());
        assertEquals("请先登录", error.getResult().getError());
    }
}
