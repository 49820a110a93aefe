package com.dramero.louyu.vo;

/** Same shape as GetBarCommentsVO: a page of comments on a help request. */
public class GetHelpCommentsVO extends GetBarCommentsVO {
}
