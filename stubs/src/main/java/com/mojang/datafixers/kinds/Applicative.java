/* Stand-in for DataFixerUpper's Applicative: combines N wrapped values with an N-ary function (all the record codec builder needs). */
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> extends K1 {
    <A> App<F, A> point(A value);

    /** Applies {@code function} to the unwrapped values of {@code args}, in order. */
    <R> App<F, R> apN(List<? extends App<F, ?>> args, Function<Object[], R> function);

    interface Mu extends K1 {
    }
}
