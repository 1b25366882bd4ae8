package com.integpg.system;

/**
 * Stand-in for the runtime's system message: a type number and its bytes.
 */
public class SystemMsg
{
    public int type;
    public byte[] msg;

    public SystemMsg(int type, byte[] msg)
    {
        this.type = type;
        this.msg = msg;
    }
}
