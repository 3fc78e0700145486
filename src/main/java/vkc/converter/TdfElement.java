package vkc.converter;

import java.io.Serializable;

public class TdfElement implements Serializable
{
    //Weight of the TdfElement
    public int weight = 0;
    //Text of the TdfElement
    public String text = "";
    //Is this TdfElement separated from the previous ones?
    public boolean separated = false;
    //Is the current one a new line?
    public boolean newLine = false;

    public TdfElement(String text, int weight, boolean newLine, boolean separated) 
    {
        this.weight = weight;
        this.text = text;
        this.newLine = newLine;
        this.separated = separated;
    }
}
