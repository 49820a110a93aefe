package com.dramero.louyu.vo;

/** Same shape as URLGetTermsVO: the page that explains the points rules. */
public class URLGetVantagesRuleVO extends URLGetTermsVO {
}
