// Stand-in for the talrinor "maframe" library's typed result (com.talrinor.maframe.TypedResult):
// the result of one request, its payload parsed into the caller's data type.
package com.talrinor.maframe;

public class TypedResult<D, M> extends Result<D> {
}
