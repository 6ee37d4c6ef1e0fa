/*
 * A response variant that carries an optional list of items of type T, which stays null when
 * absent.
 */
package com.tallaria.student.model.resp

class BaseListDataResponse<T>: BaseResponse() {

    val result: List<T>? = null
}
