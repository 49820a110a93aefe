package com.dramero.louyu.vo;

/** {"status":1,"msg":"..."}: msg carries the sent code, the new uid or the phone asked for. */
public class SendSmsCodeVO extends PublicVO {
}
