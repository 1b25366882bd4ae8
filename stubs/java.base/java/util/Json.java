package java.util;

/**
 * Stand-in for the JANOS runtime's java.util.Json, patched into java.base: a JSON object whose keys
 * keep their order. Values are String, Number, Boolean, Json, arrays of these, or null. Parsing
 * gives Long or Double for numbers and Object[] for arrays.
 */
public class Json
{
    private final LinkedHashMap<String, Object> _values = new LinkedHashMap<>();
    private String _text;
    private int _pos;

    public Json()
    {
    }

    /**
     * Parses JSON object text; anything else throws IllegalArgumentException.
     */
    public Json(String text)
    {
        _text = text;
        skipSpace();
        readObject(this);
        skipSpace();
        if(_pos != _text.length())
        {
            throw error("text after the object");
        }
        _text = null;
    }

    public Json put(String key, Object value)
    {
        _values.put(key, value);
        return this;
    }

    public Object get(String key)
    {
        return _values.get(key);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value)
    {
        if(value instanceof Json)
        {
            sb.append('{');
            String separator = "";
            for(Map.Entry<String, Object> entry : ((Json)value)._values.entrySet())
            {
                sb.append(separator);
                write(sb, entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
                separator = ",";
            }
            sb.append('}');
        }
        else if(value instanceof Object[])
        {
            sb.append('[');
            final Object[] array = (Object[])value;
            for(int i = 0; i < array.length; i++)
            {
                sb.append(0 == i ? "" : ",");
                write(sb, array[i]);
            }
            sb.append(']');
        }
        else if(null == value || value instanceof Number || value instanceof Boolean)
        {
            sb.append(value);
        }
        else
        {
            sb.append('"');
            for(char c : value.toString().toCharArray())
            {
                switch(c)
                {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if(c < 0x20)
                        {
                            sb.append(String.format("\\u%04x", (int)c));
                        }
                        else
                        {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    private Object readValue()
    {
        skipSpace();
        if(_pos >= _text.length())
        {
            throw error("value expected");
        }
        final char c = _text.charAt(_pos);
        if('{' == c)
        {
            return readObject(new Json());
        }
        if('[' == c)
        {
            _pos++;
            final ArrayList<Object> list = new ArrayList<>();
            skipSpace();
            if(!consume(']'))
            {
                do
                {
                    list.add(readValue());
                    skipSpace();
                }
                while(consume(','));
                expect(']');
            }
            return list.toArray();
        }
        if('"' == c)
        {
            return readString();
        }
        for(String word : new String[] { "true", "false", "null" })
        {
            if(_text.startsWith(word, _pos))
            {
                _pos += word.length();
                return "null".equals(word) ? null : Boolean.valueOf(word);
            }
        }
        final int start = _pos;
        while(_pos < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(_pos)) >= 0)
        {
            _pos++;
        }
        final String number = _text.substring(start, _pos);
        try
        {
            if(number.matches("-?\\d+"))
            {
                return Long.valueOf(number);
            }
            return Double.valueOf(number);
        }
        catch(NumberFormatException ex)
        {
            throw error("value expected");
        }
    }

    private Json readObject(Json json)
    {
        expect('{');
        skipSpace();
        if(consume('}'))
        {
            return json;
        }
        do
        {
            skipSpace();
            final String key = readString();
            skipSpace();
            expect(':');
            json.put(key, readValue());
            skipSpace();
        }
        while(consume(','));
        expect('}');
        return json;
    }

    private String readString()
    {
        expect('"');
        final StringBuilder sb = new StringBuilder();
        while(true)
        {
            if(_pos >= _text.length())
            {
                throw error("unterminated string");
            }
            char c = _text.charAt(_pos++);
            if('"' == c)
            {
                return sb.toString();
            }
            if('\\' == c)
            {
                if(_pos >= _text.length())
                {
                    throw error("unterminated string");
                }
                c = _text.charAt(_pos++);
                switch(c)
                {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u':
                        if(_pos + 4 > _text.length())
                        {
                            throw error("bad escape");
                        }
                        c = (char)Integer.parseInt(_text.substring(_pos, _pos + 4), 16);
                        _pos += 4;
                        break;
                    default:
                        break;
                }
            }
            sb.append(c);
        }
    }

    private void skipSpace()
    {
        while(_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
        {
            _pos++;
        }
    }

    private boolean consume(char c)
    {
        if(_pos < _text.length() && _text.charAt(_pos) == c)
        {
            _pos++;
            return true;
        }
        return false;
    }

    private void expect(char c)
    {
        if(!consume(c))
        {
            throw error("'" + c + "' expected");
        }
    }

    private IllegalArgumentException error(String what)
    {
        return new IllegalArgumentException("bad json at " + _pos + ": " + what);
    }
}
