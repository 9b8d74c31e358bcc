/*
 * Stand-in for the MoLang runtime Cobblemon evaluates animations with: a small expression
 * language (numbers, + - * /, comparisons, ?:, parentheses, query./variable. names and math.
 * functions with trigonometry in degrees). Unknown queries and functions and syntax errors throw.
 */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.truncate

/** Values expressions read: queries (query./q.) set by the animation, and variables (variable./v.). */
class MoLangRuntime {
    val queries = HashMap<String, Double>()
    val variables = HashMap<String, Double>()

    fun query(name: String): Double =
        queries[name] ?: throw IllegalArgumentException("Unknown MoLang query: query.$name")

    fun variable(name: String): Double = variables[name] ?: 0.0
}

fun interface MoLangExpression {
    fun evaluate(runtime: MoLangRuntime): Double
}

/** One number of a vector: a constant, or an expression parsed on first use. */
class MoLangValue private constructor(val source: String, private val constant: Double?) {
    private var parsed: MoLangExpression? = null

    fun evaluate(runtime: MoLangRuntime): Double {
        constant?.let { return it }
        val expression = parsed ?: MoLang.parse(source).also { parsed = it }
        val value = expression.evaluate(runtime)
        if (value.isNaN()) throw IllegalArgumentException("MoLang expression '$source' gave NaN")
        return value
    }

    override fun toString() = source

    companion object {
        fun constant(value: Double) = MoLangValue(value.toString(), value)

        fun of(source: String): MoLangValue {
            val trimmed = source.trim()
            return MoLangValue(trimmed, trimmed.toDoubleOrNull())
        }
    }
}

object MoLang {
    fun parse(text: String): MoLangExpression {
        val parser = Parser(text)
        val expression = parser.expression()
        parser.skipSpaces()
        // Only one expression is parsed, and any trailing semicolons are skipped. A complex body
        // with assignments, several statements or return is accepted by Bedrock MoLang but throws
        // here.
        while (parser.peek() == ';') {
            parser.pos++
            parser.skipSpaces()
        }
        if (!parser.atEnd()) throw parser.error("unexpected '${parser.peek()}'")
        return expression
    }

    /**
     * Only these sixteen functions exist here. Other Bedrock MoLang math functions, such as
     * math.random, math.atan or math.die_roll, throw "unknown function".
     */
    private val functions: Map<String, (List<Double>) -> Double> = mapOf(
        "sin" to { a -> sin(Math.toRadians(a[0])) },
        "cos" to { a -> cos(Math.toRadians(a[0])) },
        "abs" to { a -> abs(a[0]) },
        "sqrt" to { a -> sqrt(a[0]) },
        "floor" to { a -> floor(a[0]) },
        "ceil" to { a -> ceil(a[0]) },
        "round" to { a -> round(a[0]) },
        "trunc" to { a -> truncate(a[0]) },
        "exp" to { a -> exp(a[0]) },
        "ln" to { a -> ln(a[0]) },
        "pow" to { a -> a[0].pow(a[1]) },
        "mod" to { a -> a[0] % a[1] },
        "min" to { a -> minOf(a[0], a[1]) },
        "max" to { a -> maxOf(a[0], a[1]) },
        "clamp" to { a -> a[0].coerceIn(a[1], a[2]) },
        "lerp" to { a -> a[0] + (a[1] - a[0]) * a[2] },
    )

    private val arity = mapOf(
        "pow" to 2, "mod" to 2, "min" to 2, "max" to 2, "clamp" to 3, "lerp" to 3,
    )

    private class Parser(val text: String) {
        var pos = 0

        fun atEnd() = pos >= text.length
        fun peek(): Char = if (atEnd()) '\u0000' else text[pos]
        fun error(message: String) = IllegalArgumentException("Bad MoLang '$text' at $pos: $message")

        fun skipSpaces() {
            while (!atEnd() && text[pos].isWhitespace()) pos++
        }

        private fun accept(token: String): Boolean {
            skipSpaces()
            if (text.startsWith(token, pos)) {
                pos += token.length
                return true
            }
            return false
        }

        fun expression(): MoLangExpression {
            val condition = or()
            if (accept("?")) {
                val whenTrue = expression()
                // A ? with no matching : throws here. Bedrock MoLang reads it as a binary
                // conditional that gives 0 when the condition is false. The ?? operator fails as
                // well.
                if (!accept(":")) throw error("expected ':'")
                val whenFalse = expression()
                return MoLangExpression { r -> if (condition.evaluate(r) != 0.0) whenTrue.evaluate(r) else whenFalse.evaluate(r) }
            }
            return condition
        }

        private fun or(): MoLangExpression {
            var left = and()
            while (accept("||")) {
                val l = left
                val right = and()
                left = MoLangExpression { r -> if (l.evaluate(r) != 0.0 || right.evaluate(r) != 0.0) 1.0 else 0.0 }
            }
            return left
        }

        private fun and(): MoLangExpression {
            var left = comparison()
            while (accept("&&")) {
                val l = left
                val right = comparison()
                left = MoLangExpression { r -> if (l.evaluate(r) != 0.0 && right.evaluate(r) != 0.0) 1.0 else 0.0 }
            }
            return left
        }

        private fun comparison(): MoLangExpression {
            val left = additive()
            for (op in listOf("<=", ">=", "==", "!=", "<", ">")) {
                if (accept(op)) {
                    val right = additive()
                    return MoLangExpression { r ->
                        val a = left.evaluate(r)
                        val b = right.evaluate(r)
                        val result = when (op) {
                            "<=" -> a <= b
                            ">=" -> a >= b
                            "==" -> a == b
                            "!=" -> a != b
                            "<" -> a < b
                            else -> a > b
                        }
                        if (result) 1.0 else 0.0
                    }
                }
            }
            return left
        }

        private fun additive(): MoLangExpression {
            var left = multiplicative()
            while (true) {
                val l = left
                left = when {
                    accept("+") -> multiplicative().let { right -> MoLangExpression { r -> l.evaluate(r) + right.evaluate(r) } }
                    accept("-") -> multiplicative().let { right -> MoLangExpression { r -> l.evaluate(r) - right.evaluate(r) } }
                    else -> return left
                }
            }
        }

        private fun multiplicative(): MoLangExpression {
            var left = unary()
            while (true) {
                val l = left
                left = when {
                    accept("*") -> unary().let { right -> MoLangExpression { r -> l.evaluate(r) * right.evaluate(r) } }
                    accept("/") -> unary().let { right -> MoLangExpression { r -> l.evaluate(r) / right.evaluate(r) } }
                    else -> return left
                }
            }
        }

        private fun unary(): MoLangExpression {
            if (accept("-")) {
                val operand = unary()
                return MoLangExpression { r -> -operand.evaluate(r) }
            }
            if (accept("!")) {
                val operand = unary()
                return MoLangExpression { r -> if (operand.evaluate(r) == 0.0) 1.0 else 0.0 }
            }
            return primary()
        }

        private fun primary(): MoLangExpression {
            skipSpaces()
            if (accept("(")) {
                val inner = expression()
                if (!accept(")")) throw error("expected ')'")
                return inner
            }
            val c = peek()
            if (c.isDigit() || c == '.') {
                val start = pos
                while (!atEnd() && (text[pos].isDigit() || text[pos] == '.')) pos++
                val number = text.substring(start, pos).toDoubleOrNull() ?: throw error("bad number")
                if (!atEnd() && (text[pos] == 'f' || text[pos] == 'F')) pos++
                return MoLangExpression { number }
            }
            if (c.isLetter() || c == '_') {
                val start = pos
                while (!atEnd() && (text[pos].isLetterOrDigit() || text[pos] == '_' || text[pos] == '.')) pos++
                return name(text.substring(start, pos).lowercase())
            }
            throw error(if (atEnd()) "unexpected end" else "unexpected '$c'")
        }

        private fun name(name: String): MoLangExpression {
            val dot = name.indexOf('.')
            if (dot <= 0 || dot == name.length - 1) throw error("unknown name '$name'")
            val scope = name.substring(0, dot)
            val member = name.substring(dot + 1)
            // Only the query, variable and math scopes (and q, v) are read here. The temp., t.,
            // context. and c. names of Bedrock MoLang throw "unknown name".
            return when (scope) {
                "query", "q" -> MoLangExpression { r -> r.query(member) }
                "variable", "v" -> MoLangExpression { r -> r.variable(member) }
                "math" -> if (member == "pi") MoLangExpression { Math.PI } else function(member)
                else -> throw error("unknown name '$name'")
            }
        }

        private fun function(member: String): MoLangExpression {
            val function = functions[member] ?: throw error("unknown function 'math.$member'")
            val args = mutableListOf<MoLangExpression>()
            if (!accept("(")) throw error("expected '(' after math.$member")
            if (!accept(")")) {
                do {
                    args += expression()
                } while (accept(","))
                if (!accept(")")) throw error("expected ')'")
            }
            val expected = arity[member] ?: 1
            if (args.size != expected) throw error("math.$member takes $expected argument(s), got ${args.size}")
            return MoLangExpression { r -> function(args.map { it.evaluate(r) }) }
        }
    }
}
