package com.zendabex.student.base;

import f.a.a.p.c_2;
import f.a.a.t.a;

@c_2
public class GlideCache extends a {
}
