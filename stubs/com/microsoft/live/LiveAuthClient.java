// Stand-in for the Microsoft Live SDK's sign-in client: only the type, which MyConstants names.
package com.microsoft.live;

/**
 * Has none of the SDK's methods, such as login and logout.
 */
public class LiveAuthClient
{
}
