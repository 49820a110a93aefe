package com.dramero.louyu.vo;

/** Same shape as GetLifeServiceListVO (no distance): a page of the user's collected services. */
public class GetMyFavoriteServiceListVO extends GetLifeServiceListVO {
}
