// Stand-in for the maker's library corentx, which can't be had: only the members bee calls.
package corentx.js;

import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs JavaScript through the Nashorn engine found by javax.script.
 */
public class ScriptExecuter {

    /**
     * Each context entry is a global of the script. A script error is thrown to the caller.
     */
    public void exec(String script, Map<String, Object> context) throws ScriptException {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");

        for (Map.Entry<String, Object> entry : context.entrySet()) {
            engine.put(entry.getKey(), entry.getValue());
        }
        engine.eval(script);
    }
}
