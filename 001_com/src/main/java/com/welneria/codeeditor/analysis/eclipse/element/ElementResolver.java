/*
 * resolve maps the editor offset into the full compilation unit and finds the innermost node
 * there. It walks outward to the first call or instance creation that lies past its name and
 * resolves. It then lists the declaring class's methods that share the name and the constructor
 * kind as overloads, marking the resolved one. Counting the arguments that end before the offset
 * gives the active parameter. Each overload becomes a Reference through toReference, placed at the
 * call's start mapped back into the snippet. When no call is found, the list is empty and both
 * indices are null.
 */
package com.welneria.codeeditor.analysis.eclipse.element;

import com.welneria.codeeditor.analysis.ElementInfo;
import com.welneria.codeeditor.analysis.ParameterEntry;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.analysis.eclipse.AstSession;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NodeFinder;

/**
 * Parameter hints: the overloads of the method or constructor whose argument list holds the offset.
 */
public class ElementResolver {

    private ElementResolver() {
    }

    public static ElementInfo resolve(int offset, AstSession session) throws Exception {
        int fullOffset = session.getSnippet().toFullOffset(offset);
        ASTNode node = NodeFinder.perform(session.getAstRoot(), fullOffset, 0);
        IMethodBinding binding = null;
        List<?> arguments = List.of();
        int start = -1;
        // A call that fails to resolve leaves binding null, so the walk continues to an enclosing
        // call.
        while (node != null && binding == null) {
            // The offset must lie strictly after the name. For a name at 10 with length 3, only
            // offsets from 14 count, so a caret just before the opening parenthesis does not.
            if (node instanceof MethodInvocation invocation && fullOffset > invocation.getName().getStartPosition() + invocation.getName().getLength()) {
                binding = invocation.resolveMethodBinding();
                arguments = invocation.arguments();
                start = invocation.getName().getStartPosition();
            } else if (node instanceof ClassInstanceCreation creation && fullOffset > creation.getType().getStartPosition() + creation.getType().getLength()) {
                binding = creation.resolveConstructorBinding();
                arguments = creation.arguments();
                start = creation.getType().getStartPosition();
            }
            node = node.getParent();
        }
        List<ParameterEntry> overloads = new ArrayList<>();
        Integer selection = null;
        if (binding != null) {
            int sourceStart = session.getSnippet().toSourceOffset(start, false);
            ITypeBinding type = binding.getDeclaringClass();
            // Only methods declared in that class are listed, so overloads inherited from
            // supertypes do not appear.
            for (IMethodBinding method : type.getDeclaredMethods()) {
                if (method.getName().equals(binding.getName()) && method.isConstructor() == binding.isConstructor()) {
                    // Comparing generic declarations lets a call on a parameterized type match its
                    // declared method; selection stays null when nothing matches.
                    if (method.getMethodDeclaration().isEqualTo(binding.getMethodDeclaration())) {
                        selection = overloads.size();
                    }
                    overloads.add(new ParameterEntry(toReference(method, sourceStart)));
                }
            }
        }
        int activeIndex = 0;
        for (Object argument : arguments) {
            // For f(a, bb) with a ending at 3 and bb ending at 7, offset 7 counts only a, which
            // gives index 1.
            if (((ASTNode)argument).getStartPosition() + ((ASTNode)argument).getLength() < fullOffset) {
                activeIndex++;
            }
        }
        // The index is clamped to the last argument, and to 0 when there are no arguments. For
        // example, f(a, with one parsed argument counts 1, which is clamped to 0.
        return new ElementInfo(overloads, selection, binding != null ? Math.min(activeIndex, Math.max(0, arguments.size() - 1)) : null);
    }

    private static Reference toReference(IMethodBinding method, int offset) {
        // The popup shows the text and then the detail, "getName" "(String arg0) : String", and bolds
        // the parameter at the active index; parameter names would bold every parameter instead.
        StringBuilder detail = new StringBuilder("(");
        ITypeBinding[] parameterTypes = method.getParameterTypes();
        String[] names = method.getParameterNames();
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i > 0) {
                detail.append(", ");
            }
            // A parameter without a name falls back to arg plus its index, for example arg2 for
            // the third.
            detail.append(parameterTypes[i].getName()).append(' ').append(i < names.length ? names[i] : "arg" + i);
        }
        // Constructors get no return-type part.
        detail.append(')').append(method.isConstructor() ? "" : " : " + method.getReturnType().getName());
        return new Reference(CompletionProposal.METHOD_REF, method.getName().toCharArray(), method.getName().toCharArray(), method.getName().toCharArray(),
                method.getDeclaringClass().getQualifiedName().toCharArray(), detail.toString().toCharArray(),
                null, offset, offset, 0);
    }
}
