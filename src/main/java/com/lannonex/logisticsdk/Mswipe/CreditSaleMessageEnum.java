/*
 * Nested enum tagging WisePos state messages as info, error or none.
 */
package com.lannonex.logisticsdk.Mswipe;

public class CreditSaleMessageEnum {
	public enum WisePosStateInfoType {
		MessageType_Info,
		MessageType_Error,
		MessageType_None
	}
}
