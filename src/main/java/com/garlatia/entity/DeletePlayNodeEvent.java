/*
 * Has no members; only the type identifies it when an instance is passed around.
 */
package com.garlatia.entity;

public class DeletePlayNodeEvent {
}
