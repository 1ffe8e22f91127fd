package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.MessagesExtUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** Class represents the parsing of tag structure */
class Parser {

    /** Stack of tags */
    Stack<AbstractTag> stack;

    /** Pointer to position of parse in an input text */
    private int lastIndex;

    /** The input string of characters */
    private CharSequence inputText;

    /** Length of the input string */
    private int lengthInptutText;

    /**
     * Parses input string of characters and returns the list of tags
     * 
     * @param buf input string of characters
     * @return list of tags
     * @throws Exception if parsing error had raised
     */
    List<AbstractTag> parse(CharSequence buf) throws Exception {
        // Fields are reset on each call and shared by the recursive methods, so one instance
        // serves one parse at a time. The stack itself is returned as the tag list, in source
        // order.
        inputText = buf;
        lengthInptutText = inputText.length();
        lastIndex = 0;
        stack = new Stack<>();
        char end = parseBuffer();
        if (end != 0) {
            throw new Exception("Неожиданный символ '" + end + "' в позиции " + lastIndex);
        }
        return stack;
    }

    /**
     * Identifies the possible output type data starting with the current
     * symbol
     * 
     * @return the end character exit
     * @throws Exception if parsing error had raised
     */
    private char parseBuffer() throws Exception {
        // Nested calls from parseBracket and parseFunction share lastIndex and return the
        // character that stopped them. 0 means end of input.
        while (lastIndex < lengthInptutText) {
            char c = getChar();
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                lastIndex++;
                continue;
            }

            // Every recognizer starts from this position, and lastIndex is restored after each
            // failure. Order matters: a leading sign reaches parseNumber before parseOperator, and
            // parseFunction comes last so word operators are tried first.
            int i = lastIndex;
            if (parseNumber()) {
                continue;
            }
            lastIndex = i;
            if (parseOperator()) {
                continue;
            }
            lastIndex = i;
            if (parseString()) {
                continue;
            }
            lastIndex = i;
            if (parseVariable()) {
                continue;
            }
            lastIndex = i;
            if (parseBracket()) {
                continue;
            }
            lastIndex = i;
            if (parseFunction()) {
                continue;
            }
            lastIndex = i;

            // Returned without consuming it. The caller decides whether it closes a group,
            // separates arguments or ends the parse.
            return getChar(); // unknown character
        }
        return 0;
    }

    /**
     * Parses and add the tags of the numbers
     * 
     * @return true if parsing is successfull
     */
    private boolean parseNumber() {
        StringBuffer sb = new StringBuffer();
        boolean findPoint = false;

        char c = getChar();
        char nextChar = getNextChar();
        AbstractTag prevTag = stack.size() > 0 ? stack.peek() : null;

        // A sign followed by a digit after an operand is a binary operator, not part of a number.
        // In "${a}-1" the minus is an operator, while at the start or after an operator "-1" is
        // one number.
        if ((c == '-' || c == '+') && Character.isDigit(nextChar) && prevTag != null && !prevTag.getType().isOperator()) {
            return false;
        }
        // A sign followed by '=' is a compound assignment operator.
        if ((c == '-' || c == '+') && nextChar == '=') {
            return false;
        }

        // Accepts an optional leading sign, digits and at most one point. addTag rejects the text
        // when TypeTag.getType returns TYPE_NA.
        for (int i = 0; lastIndex < lengthInptutText; i++, lastIndex++) {
            c = getChar();
            if (c == '+' || c == '-') {
                if (i != 0) {
                    break;
                }
                sb.append(c);
                continue;
            }
            if (c == '.') {
                if (findPoint) {
                    break;
                }
                sb.append(c);
                findPoint = true; // only 1 point
                continue;
            }
            if (Character.isDigit(c)) {
                sb.append(c);
                continue; // digits allowed in the pattern
            }
            break;
        }
        return addTag(sb);
    }

    /**
     * Parses and add the operator tags
     * 
     * @return true if parsing is successfull
     */
    private boolean parseOperator() {
        StringBuffer sb = new StringBuffer();
        char c = getChar();
        char nextChar = getNextChar();

        boolean operatorChar = "+-*/<>=!%".indexOf(c) >= 0;
        if (operatorChar) {
            // + - * / % <> = <= >= !
            sb.append(c);
            lastIndex++;
            // Two-character forms are any operator character followed by '=', and "<>".
            if (nextChar == '=' || (c == '<' && nextChar == '>')) {
                sb.append(nextChar);
                lastIndex++;
            }
        } else if (c == nextChar && (c == '|' || c == '&')) {
            // OR AND
            sb.append(c).append(nextChar);
            lastIndex += 2;
        } else if (c == '#') {
            // single '#' character
            sb.append(c);
            lastIndex++;
        } else {
            // word string operators
            while (lastIndex < lengthInptutText && Character.isLetter(c)) {
                sb.append(c);
                lastIndex++;
                c = getChar();
            }
        }
        // A word is kept only if its type is an operator, null, true or false. Otherwise it is
        // popped so parseFunction can try it as a name.
        if (addTag(sb)) {
            TypeTag type = stack.peek().getType();
            if (type.isOperator() || type.isNull() || type.isTrue() || type.isFalse()) {
                return true;
            }
            stack.pop();
        }
        return false;
    }

    /**
     * Parses and add the string tags
     * 
     * @return true if parsing is successfull
     */
    private boolean parseString() {
        StringBuffer sb = new StringBuffer();
        char c = getChar();

        // The stored text keeps both quotes, with escapes already resolved; Constant.getValue
        // strips the quotes.
        if (c == '"') {
            sb.append(c);
            lastIndex++;

            // Without a closing quote the loop ends at end of input, and addTag receives text with
            // only the opening quote.
            while (lastIndex < lengthInptutText) {
                c = getChar();
                // The backslash and the next character are consumed together. n, r, t, f and b map
                // to control characters; \\, \" and ' map to themselves.
                if (c == '\\') {
                    char nextChar = getNextChar();
                    c = 0;
                    lastIndex++;
                    if (nextChar == 'n') {
                        c = '\n';
                    } else if (nextChar == 'r') {
                        c = '\r';
                    } else if (nextChar == 't') {
                        c = '\t';
                    } else if (nextChar == 'f') {
                        c = '\f';
                    } else if (nextChar == 'b') {
                        c = '\b';
                    } else if (nextChar == '\\' || nextChar == '"' || nextChar == '\'') {
                        c = nextChar;
                    }
                } else if (c == '"') {
                    sb.append(c);
                    lastIndex++;
                    break;
                }
                sb.append(c);
                lastIndex++;
            }
        }
        return addTag(sb);
    }

    /**
     * Parses and add the variable tags
     * 
     * @return true if parsing is successfull
     */
    private boolean parseVariable() {
        StringBuffer sb = new StringBuffer();
        char c = getChar();
        char nextChar = getNextChar();
        // The text runs from "${" through the first '}' inclusive; without a '}' it runs to end of
        // input.
        if (c == '$' && nextChar == '{') {
            while (lastIndex < lengthInptutText) {
                c = getChar();
                sb.append(c);
                if (c == '}') {
                    lastIndex++;
                    break;
                }
                lastIndex++;
            }
        }
        return addTag(sb);
    }

    /**
     * Parses and add the content between braces
     * 
     * @return true if parsing is successfull
     * @throws Exception if parsing error had raised
     */
    private boolean parseBracket() throws Exception {
        char c = getChar();

        if (c == '(') {
            int stackSize = stack.size();
            // lastIndex moves past '(' and the nested parse must stop on ')'. The group text then
            // spans both brackets.
            int position = lastIndex++;
            c = parseBuffer();
            if (c == ')') {
                CharSequence buf = inputText.subSequence(position, ++lastIndex);
                // Tags pushed inside the brackets are moved off the stack into the group's child
                // list.
                FunctionParameter params = reloadStackToList(stackSize);
                if (addTag(buf)) {
                    Group group = (Group) stack.peek();
                    group.setChilds(params.getChilds());
                    return true;
                }
            } else {
                // End of input or any other stopping character inside the brackets is an error.
                throw new Exception(MessagesExtUtil.getString("tools.script.tag.Parser.noFindClosingBracket"));
            }
        }
        return false;
    }

    /**
     * Parses and add the content of function between braces
     * 
     * @return true if the result is successfully parsed
     * @throws Exception if parsing error had raised
     */
    private boolean parseFunction() throws Exception {
        StringBuffer sb = new StringBuffer();
        char c = 0;
        int position = lastIndex;

        while (lastIndex < lengthInptutText) {
            c = getChar();
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
                lastIndex++;
            } else {
                break;
            }
        }
        // Without a leading letter or digit this is not a function name.
        if (sb.length() == 0) {
            return false;
        }
        c = getChar();
        // Whitespace between the name and '(' is allowed.
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
            lastIndex++;
            if (lastIndex < lengthInptutText) {
                c = getChar();
            } else {
                break;
            }
        }
        // The caller resets lastIndex after this failure.
        if (c != '(') { // not a function call
            return false;
        }
        int stackSize = stack.size();

        List<AbstractTag> list = new ArrayList<>();
        lastIndex++;
        c = parseBuffer();
        // Each comma closes one argument; its tags above stackSize become one FunctionParameter.
        while (c == ',') {
            list.add(reloadStackToList(stackSize));
            lastIndex++;
            c = parseBuffer();
        }
        if (c != ')') {
            throw new Exception(MessagesExtUtil.getString("tools.script.tag.Parser.noFindClosingBracketInFunction"));
        }
        // The last argument is added only when non-empty, so "f()" gets no arguments, while an
        // empty argument before a comma is still kept.
        FunctionParameter param = reloadStackToList(stackSize);
        if (!param.isEmpty()) {
            list.add(param);
        }

        // The tag text spans from the name to ')' inclusive; FunctionTag.setText takes the name
        // from it.
        CharSequence buf = inputText.subSequence(position, ++lastIndex);
        if (addTag(buf)) {
            FunctionTag function = (FunctionTag) stack.peek();
            function.setChilds(list);
            return true;
        }

        return false;
    }

    /**
     * Pulls the contents of group from the stack to list
     * 
     * @param stackSize stack size after which it is necessary extracted
     * @return list with contents of group
     */
    private FunctionParameter reloadStackToList(int stackSize) {
        // Popping and inserting at index 0 keeps the tags in source order.
        List<AbstractTag> list = new ArrayList<>(stack.size() - stackSize);
        while (stackSize < stack.size()) {
            list.add(0, stack.pop());
        }
        FunctionParameter param = new FunctionParameter();
        param.setChilds(list);
        return param;
    }

    /**
     * Adds a new tag to the stack
     * 
     * @param buf the contents of the tag
     * @return true if the tag is successfully added
     */
    private boolean addTag(CharSequence buf) {
        TypeTag type;
        // Type detection ignores surrounding whitespace, but the tag keeps the untrimmed text.
        if (buf.length() > 0 && (type = TypeTag.getType(buf.toString().trim())).getType() != TypeTag.TYPE_NA) {
            stack.push(FactoryTag.createTag(type, buf.toString()));
            return true;
        }
        return false;
    }

    /**
     * Returns the current symbol
     * 
     * @return the current symbol
     */
    private char getChar() {
        // 0 serves as the end-of-input marker for every lookahead.
        return lastIndex < lengthInptutText ? inputText.charAt(lastIndex) : 0;
    }

    /**
     * Returns the next symbol
     * 
     * @return the next symbol
     */
    private char getNextChar() {
        return lastIndex + 1 < lengthInptutText ? inputText.charAt(lastIndex + 1) : 0;
    }
}
