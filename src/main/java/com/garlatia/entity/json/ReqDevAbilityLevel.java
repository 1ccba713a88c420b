/*
 * Carries an operation code and a request type as two plain integers on top of the inherited
 * command model, each with its own getter and setter.
 */
package com.garlatia.entity.json;

import com.garlatia.entity.BaseCommandModel;

public class ReqDevAbilityLevel extends BaseCommandModel {
	private int Operation ;
    private int Request_Type;

    public int getOperation() {
        return Operation;
    }

    public void setOperation(int operation) {
        Operation = operation;
    }

    public int getRequest_Type() {
        return Request_Type;
    }

    public void setRequest_Type(int request_Type) {
        Request_Type = request_Type;
    }
    
}
