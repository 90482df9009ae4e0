/*
 * Converts between java.util.UUID and the protobuf UUID message by copying the most and least
 * significant 64-bit halves unchanged, so a round trip returns an equal UUID.
 */
package com.norsarex.common.util;

import com.xuanwu.msggate.common.protobuf.CommonItem;

import java.util.UUID;

/**
 * java.util.UUID与协议UUID互转
 */
public class UUIDUtil {

	public static CommonItem.UUID.Builder tranUUID2Builder(UUID uuid) {
		return CommonItem.UUID.newBuilder().setMostSigBits(uuid.getMostSignificantBits())
				.setLeastSigBits(uuid.getLeastSignificantBits());
	}

	/**
	 * Takes UUIDOrBuilder, so both built messages and builders convert.
	 */
	public static UUID tranBuilder2UUID(CommonItem.UUIDOrBuilder uuid) {
		return new UUID(uuid.getMostSigBits(), uuid.getLeastSigBits());
	}

	/**
	 * null gives null, so an object whose UUID is unset still prints.
	 */
	public static String tranUUID2String(CommonItem.UUID uuid) {
		return uuid == null ? null : tranBuilder2UUID(uuid).toString();
	}
}
