package com.dramero.louyu.vo;

/** {"status":1,"msg":"","model":{"url":"..."}}: the app's download page, the same shape as URLGetTermsVO. */
public class GetShareUrlVO extends URLGetTermsVO {
}
