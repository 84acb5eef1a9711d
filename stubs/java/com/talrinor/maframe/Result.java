// Stand-in for the talrinor "maframe" library's result envelope (com.talrinor.maframe.Result):
// code 0 = success, message, and the payload.
package com.talrinor.maframe;

public class Result<D> {
    public int code;
    public String message;
    public D obj;

    public Result() {
    }
}
