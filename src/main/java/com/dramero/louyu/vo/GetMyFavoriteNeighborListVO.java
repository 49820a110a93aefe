package com.dramero.louyu.vo;

/** Same shape as GetNeighborVO: a page of the neighbours the user follows. */
public class GetMyFavoriteNeighborListVO extends GetNeighborVO {
}
