// Stand-in for xUtils (org.xutils.http.app.RedirectHandler): the next request for a 3xx answer.
package com.melvilia.gamesdk.c.http.xutils.http.b;

import com.melvilia.gamesdk.c.http.xutils.http.e_2;

public interface e {
    e_2 a(com.melvilia.gamesdk.c.http.xutils.http.e.d request);
}
