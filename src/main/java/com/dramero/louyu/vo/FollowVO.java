package com.dramero.louyu.vo;

/** {"status":1,"msg":"..."}: the answer to a follow. */
public class FollowVO extends PublicVO {
}
