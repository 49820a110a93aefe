package com.dramero.louyu.vo;

/** {"status":1,"msg":"..."}: the answer the life-service home reads. */
public class GetServiceListVO extends PublicVO {
}
