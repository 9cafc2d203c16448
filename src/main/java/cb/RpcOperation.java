/*
 * Runtime-retained method annotation whose value a dynamic proxy handler reads with getAnnotation
 * to learn which remote operation a call carries.
 */
package cb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the remote operation that the host app's RPC framework binds a service method to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RpcOperation {
    String value();
}
