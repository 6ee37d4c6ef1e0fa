/*
 * Request subclasses serialize their own runtime fields to a JSON string, leaving HTML characters
 * unescaped.
 */
package com.tallaria.student.model.req

import com.google.gson.GsonBuilder

open class BaseRequest{

    fun toRequestBody(): String {
        return GsonBuilder ().disableHtmlEscaping ().create ().toJson (this)
    }
}
