/*
 * Names the two outcomes a lock can report back for a command.
 */
package com.telleria.smartlock;

/**
 * What a lock answers to a command.
 */
public class SmartLockEvent {

	public enum EventType {
		SM_UNLOCK,        //开锁成功
		SET_EVENT_FAIL    //命令被拒绝（密码错误）
	}
}
