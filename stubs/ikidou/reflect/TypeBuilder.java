// Stand-in for TypeBuilder (ikidou.reflect.TypeBuilder): builds a generic java.lang.reflect.Type such as
// Map<String, String> or List<Bean>, on gson's TypeToken.getParameterized.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeBuilder {
    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> params = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) { return new TypeBuilder(raw, null); }

    public TypeBuilder addTypeParam(Class<?> type) {
        params.add(type);
        return this;
    }

    /** Starts a type parameter that has type parameters of its own; endSubType() closes it. */
    public TypeBuilder beginSubType(Class<?> raw) { return new TypeBuilder(raw, this); }

    public TypeBuilder endSubType() {
        if (parent == null) throw new IllegalStateException("endSubType() without beginSubType()");
        parent.params.add(type());
        return parent;
    }

    public Type build() {
        if (parent != null) throw new IllegalStateException("beginSubType() without endSubType()");
        return type();
    }

    private Type type() {
        return params.isEmpty() ? raw : TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}
