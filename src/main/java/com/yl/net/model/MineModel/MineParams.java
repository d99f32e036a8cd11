/*
 * Payload of MineGetParamsResponse: two int fields, two long fields and one string.
 */
package com.yl.net.model.MineModel;

public class MineParams {

    public int xzrenshu;
    public int tuanduirenshu;
    public long tuanduiyeji;
    public long useryeji;
    public String dfuseTplj;
}
