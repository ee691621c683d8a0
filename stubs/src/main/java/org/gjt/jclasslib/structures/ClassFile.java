// Stands in for org.gjt.jclasslib.structures.ClassFile of the jclasslib class-file reader (not used).
// The JDK's java.lang.classfile API parses the bytes; this keeps the parts callers read.
package org.gjt.jclasslib.structures;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import org.gjt.jclasslib.structures.attributes.ModuleAttribute;
import org.gjt.jclasslib.structures.constants.ConstantClassInfo;
import org.gjt.jclasslib.structures.constants.ConstantUtf8Info;

import java.lang.classfile.Attributes;
import java.lang.classfile.ClassModel;
import java.lang.classfile.constantpool.ClassEntry;
import java.lang.classfile.constantpool.ModuleEntry;
import java.lang.classfile.constantpool.PoolEntry;
import java.lang.classfile.constantpool.Utf8Entry;
import java.util.ArrayList;
import java.util.List;

public class ClassFile implements AttributeContainer {
    private final ClassModel model;

    public ClassFile(ClassModel model) {
        this.model = model;
    }

    public String getThisClassName() {
        return model.thisClass().asInternalName();
    }

    public String getSuperClassName() {
        return model.superclass().map(ClassEntry::asInternalName).orElse(null);
    }

    /**
     * Keeps only class and UTF-8 entries, packed one after another, so array positions are not
     * constant pool indexes as they are in jclasslib.
     */
    public Constant[] getConstantPool() {
        List<Constant> result = new ArrayList<>();
        for (PoolEntry entry : model.constantPool()) {
            if (entry instanceof ClassEntry c) {
                result.add(new ConstantClassInfo(c.asInternalName()));
            } else if (entry instanceof Utf8Entry u) {
                result.add(new ConstantUtf8Info(u.stringValue()));
            }
        }
        return result.toArray(new Constant[0]);
    }

    public MethodInfo[] getMethods() {
        return model.methods().stream().map(m -> new MethodInfo(m.methodType().stringValue())).toArray(MethodInfo[]::new);
    }

    public String getConstantPoolEntryName(int index) throws InvalidByteCodeException {
        try {
            return switch (model.constantPool().entryByIndex(index)) {
                case ClassEntry c -> c.asInternalName();
                case ModuleEntry m -> m.name().stringValue();
                case Utf8Entry u -> u.stringValue();
                case PoolEntry p -> throw new InvalidByteCodeException("constant " + index + " has no name", null);
            };
        } catch (IllegalArgumentException e) {
            throw new InvalidByteCodeException("invalid constant pool index " + index, e);
        }
    }

    /**
     * Only ModuleAttribute is looked up; any other attribute class gives null in this stub,
     * whereas jclasslib searches every attribute the class carries.
     */
    @Override
    public AttributeInfo findAttribute(KClass<? extends AttributeInfo> attributeClass) {
        if (JvmClassMappingKt.getJavaClass(attributeClass) != ModuleAttribute.class) {
            return null;
        }
        return model.findAttribute(Attributes.module()).map(m -> new ModuleAttribute(m.moduleName().index(),
                m.requires().stream().map(r -> new ModuleAttribute.RequiresEntry(r.requires().index()))
                        .toArray(ModuleAttribute.RequiresEntry[]::new))).orElse(null);
    }
}
