package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.e_2;
import com.airbnb.lottie.model.content.i_2;
import com.airbnb.lottie.model.content.k_2;

public class RectShapeState extends CommonContentModelState {
    @Override
    public e_2 createModelByState(k_2 shapeGroup) {
        return new i_2(shapeGroup.f(),shapeGroup,this);
    }
}
