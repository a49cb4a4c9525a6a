/*
 * Runtime annotation for classes that carries fastjson settings: fields to ignore, a mapping
 * class, a type name and key, serializer and parser features, related types and field order.
 */
package app.annotation;

import com.alibaba.fastjson.parser.Feature;

import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在类上用于对于类名的映射或者类的序列化配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonType {

    /**
     * @return 序列化过程中忽略的字段
     */
    String[] ignores() default {};

    /**
     * @return 自定义映射类
     */
    Class<?> mappingTo() default Void.class;

    /**
     * @return 类型名称定义
     */
    String typeName() default "";

    /**
     * Has no doc comment, unlike its neighbours; like every member here it has a default, so it
     * can be left out when the annotation is applied.
     */
    String typeKey() default "";

    /**
     * @return 在序列化--反序列化时的解析和序列化对类的字段附加的一些特征
     */
    SerializerFeature[] serialzeFeatures() default {};

    /**
     * @return 在序列化--反序列化时的解析和序列化对类的字段附加的一些特征
     */
    Feature[] parseFeatures() default {};

    /**
     * @return 支持多类型反序列化
     */
    Class<?>[] seeAlso() default {};

    /**
     * @return 定义json排序
     */
    String[] orders() default {};

}
