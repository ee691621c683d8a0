# Shared part of the start scripts, read by them with ".": finds Java and the installation folder
# and passes -J<option> arguments to the Java VM. The script sets main and props first. As a launcher
# does, it names the file with the compiler variables of the build (the version) to the program.
dir=$(cd "$(dirname "$0")/.." && pwd)
if [ -n "$INSTALL4J_JAVA_HOME" ]; then
    java="$INSTALL4J_JAVA_HOME/bin/java"
elif [ -n "$JAVA_HOME" ]; then
    java="$JAVA_HOME/bin/java"
else
    java=java
fi
vm=
for a do
    shift
    case $a in
        -J*) vm="$vm ${a#-J}" ;;
        *) set -- "$@" "$a" ;;
    esac
done
exec "$java" $vm $props -Dinstall4j.baseDir="$dir/bin" -Dinstall4j.compilerVariablesFile="$dir/lib/compiler.variables" -cp "$dir/lib/*" $main "$@"
