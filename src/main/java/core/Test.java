/*
 * Empty entry point whose main declares Exception but runs nothing.
 */
package core;

public class Test
{

    public static void main(String[] args)
        throws Exception
    {
    }

}
