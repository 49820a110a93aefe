package com.dramero.louyu.vo;

/** {"status":1,"msg":"..."}: the answer to signing up for a help request. */
public class NeighborHelpVO extends PublicVO {
}
