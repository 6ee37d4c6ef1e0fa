package com.zendabex.student.base;

/**
 * 接口返回数据的基类，子类各自声明 result
 */
public class BaseBean {
}
