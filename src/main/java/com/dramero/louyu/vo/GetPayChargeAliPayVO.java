package com.dramero.louyu.vo;

/** An Alipay charge: the same shape as GetPayChargeWXVO. */
public class GetPayChargeAliPayVO extends GetPayChargeWXVO {
}
