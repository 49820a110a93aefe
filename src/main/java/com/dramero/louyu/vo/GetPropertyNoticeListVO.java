package com.dramero.louyu.vo;

/** The property notices: the same shape as GetNotificationListVO. */
public class GetPropertyNoticeListVO extends GetNotificationListVO {
}
